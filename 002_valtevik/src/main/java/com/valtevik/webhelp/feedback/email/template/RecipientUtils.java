package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.SubscriptionEvent;
import com.valtevik.webhelp.feedback.events.SubscriptionMember;
import com.valtevik.webhelp.feedback.model.Recipient;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static helpers over the member list of an expiry notice event; not instantiable.
 */
public class RecipientUtils {
  private RecipientUtils() {}
  
  /**
   * Builds the seats list from trial subscription expires in one day event.
   * 
   * @return Members list.
   */
  public static Set<Recipient> recipientsOf(SubscriptionEvent event) {
    List<SubscriptionMember> members = event.getItems();
    // Sized to the member count; members that yield equal Recipients collapse into one.
    Set<Recipient> recipients = new HashSet<>(members.size());
    for (SubscriptionMember member : members) {
      // The seat value is used as the recipient id, matching the userId lookups below.
      Recipient recipient = new Recipient(member.getSeats(), member.getEmail());
      recipients.add(recipient);
    }
    return recipients;
  }
  
  /**
   * Finds the name (if available) of the given seat id.
   * 
   * @param userId User id, aka seats.
   * @return The name of the user.
   */
  public static String nameFor(Integer userId, SubscriptionEvent event) {
    List<SubscriptionMember> members = event.getItems();
    // Stays null when no member matches.
    String name = null;
    for (SubscriptionMember member : members) {
      // First match wins; a null userId throws NullPointerException.
      if (member.getSeats() == userId.intValue()) {
        name = member.getName();
        break;
      }
    }
    return name;
  }
  
  /**
   * Finds the organization id (if available) of the given seat id.
   * 
   * @param userId User id, aka seats.
   * @return The organization id of the user.
   */
  public static String emailFor(Integer userId, SubscriptionEvent event) {
    List<SubscriptionMember> members = event.getItems();
    String email = null;
    for (SubscriptionMember member : members) {
      // Same lookup as nameFor: first match wins, null when none matches.
      if (member.getSeats() == userId.intValue()) {
        email = member.getRole();
        break;
      }
    }
    return email;
  }
}
