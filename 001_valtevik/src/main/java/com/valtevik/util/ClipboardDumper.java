/*
 * Builds a plain-text debug report of the system clipboard. For each data flavor it records the
 * MIME type and flavor details, then fetches that flavor's data and appends its class name, its
 * full text when it is a Reader or InputStream, and its toString. A failure while fetching one
 * flavor is written into the report as a stack trace, and the loop goes on to the next flavor.
 */
package com.valtevik.util;

import com.valtevik.fileio.FileUtil;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;

/**
 * Dumps clipboard content for debug purposes.
 * For any flavor we print the contents as objects or, if they're InputStream or Reader
 * print the content as String.
 * 
 */
public class ClipboardDumper {

  public String dump() {
    StringBuilder builder = new StringBuilder();
    
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Clipboard clipboard = toolkit.getSystemClipboard();
    Transferable contents = clipboard.getContents(null);

    DataFlavor[] flavors = contents.getTransferDataFlavors();
    for (int i = 0; i < flavors.length; i++) {
      builder.append(
          "============== FLAVOR: " + 
          flavors[i].getMimeType() + 
          "\n param: " +flavors[i].getParameter("document") +
          "\n subt: " + flavors[i].getSubType() + 
          "\n prim: " + flavors[i].getPrimaryType() + 
          "\n");
      builder.append(flavors[i]);
      builder.append("\n");

      // Catching Exception per flavor keeps one unreadable flavor from ending the whole dump.
      try {
        Object content = contents.getTransferData(flavors[i]);

        builder.append("======== content class name: " + content.getClass().getName() + "\n");
        
        if (content instanceof Reader) {
          
          builder.append("\n\n+++++++++++++++ READER:\n\n" + 
            FileUtil.readText((Reader) content) + "\n\n++++++++++++++++\n\n");
        }
        
        if (content instanceof InputStream) {
          
          // Stream bytes are always decoded as UTF-8, whatever charset the flavor declares.
          builder.append("\n\n+++++++++++++++ CONTENT:\n\n" + 
              new String(FileUtil.readBytes((InputStream) content), "UTF-8") + "\n\n++++++++++++++++\n\n");
        }
        
        // Appended even after a Reader or stream was read out, so the report holds both the text
        // and the object's own string form.
        builder.append("======== content:\n" + content + "\n");
      } catch (Exception e) {
        builder.append("======== ERROR when retrieving the content:\n");

        // The trace goes through a StringWriter so it lands in the report instead of on the error
        // stream.
        StringWriter stringWriter = new StringWriter();
        e.printStackTrace(new PrintWriter(stringWriter));
        builder.append(stringWriter.toString());
        builder.append("\n\n");
      }

      builder.append("==============\n\n");
    }
    
    return builder.toString();
  }
}
