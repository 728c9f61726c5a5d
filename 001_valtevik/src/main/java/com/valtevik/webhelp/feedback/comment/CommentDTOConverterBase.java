/*
 * Base for comment converters: it gives subclasses the injected user converter, user service and
 * comment history service, and turns one history entry into an AlterationDetailsDTO. The date
 * always comes from the history entry, while the name depends on whether the acting user is
 * anonymous or deleted.
 */
package com.valtevik.webhelp.feedback.comment;

import com.valtevik.feedback.database.entities.CommentsActionsHistory;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.user.UserDTOConverter;
import com.valtevik.webhelp.feedback.user.UserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommentDTOConverterBase {
    @Autowired
    protected UserDTOConverter userConverter;
    
    @Autowired
    protected UserService userService;
    
    @Autowired
    protected CommentHistoryService commentActionHistoryService;
    
    protected AlterationDetailsDTO toAlterationDetails(CommentsActionsHistory actionHsitory) {
        AlterationDetailsDTO alterationDetailsDTO = null;
        // The user is looked up from the id stored on the history entry; deleted users are hidden
        // just like anonymous ones.
        User editor = userService.getUserById(actionHsitory.getUserId());
        // The editor's name is not exposed for anonymous users
        if (CommentUtils.isAnonymousOrDeleted(editor)) {
            alterationDetailsDTO = new AlterationDetailsDTO(null, actionHsitory.getDate());
        } else {
            alterationDetailsDTO = new AlterationDetailsDTO(editor.getName(), actionHsitory.getDate());
        }
        return alterationDetailsDTO;
    }
}
