package com.valtevik.util;

/**
 * Utility class for various Thread dumps.
 */
public class ThreadDumper
{
  /**
   * Debug.
   * Utility method that dumps a fancy looking thread dump of all existing threads in the application.
   * 
   * <p>Example of use:
   * <pre>
   * <code>
   * System.out.println("Thread dump:\n " + ThreadDumper.dumpThreads(Thread.currentThread()));
   * </code>
   * </pre>
   * 
   * @param t A reference to a thread. We find the root thread group and we display all threads from this group.   
   * 
   * @return The thread dump.
   * 
   * @throws NullPointerException If the given thread is <code>null</code>.
   */
  public static String dumpThreads(Thread t) {
    StringBuilder dumpBuffer = new StringBuilder(500);
    
    // Get the root node.
    ThreadGroup root = t.getThreadGroup();
    ThreadGroup parent = null;
    // Walks up to the top-level group, so the dump covers every thread reachable from it, not just
    // the group of t.
    while (root != null) {
      parent = root;
      root = root.getParent();
    }
    
    dumpBuffer
      .append("========================\n")
      .append("  Group: ").append(parent.getName()).append("\n")
      .append("========================\n")
      .append("\n");

    // dump all threads
    Thread[] threads = new Thread[100];
    // Recursive enumeration includes subgroups. It fills at most 100 slots, so further threads are
    // not listed.
    int size = parent.enumerate(threads, true);
    for (int j = 0; j < size; j++) {
      dumpBuffer
        .append("======================\n");
      
      // A thread that ends after enumeration loses its group; the label text marks that case.
      if (threads[j] != null) {
        dumpBuffer
          .append(j).append(" - Thread \"")
          .append(threads[j].getName())
          .append("\" [").append(threads[j].getThreadGroup() != null ? threads[j].getThreadGroup().getName() : "NULL Thread group, thread probably STOPPED").append("]")
          .append(" - state: ").append(threads[j].getState())
          .append("\n");
      }
      
      dumpBuffer
        .append("----------------------\n");
      StackTraceElement si[] = threads[j].getStackTrace();
      for (int i = 0; i < si.length; i++) {
        dumpBuffer.append(" ").append(si[i]).append("\n");
      }
    }
    
    // return the string
    return dumpBuffer.toString();
  }
}
