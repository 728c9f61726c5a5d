/*
 * Turns a core AI-threads event into a framework-facing AiThreadsEvent addressed to one recipient.
 * convert walks the core event's per-site map of thread statistics and builds one AIThreadsInfo
 * per site, pairing the DTO's counts with the site's id. It then wraps that list with the core
 * event's kind, URI, session id and enabled flag.
 */
package com.valtevik.webhelp.feedback.handlers;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.webhelp.feedback.event.AIThreadsEvent;
import com.valtevik.webhelp.feedback.event.FeedbackEvent;
import com.valtevik.webhelp.feedback.events.AIThreadsInfo;
import com.valtevik.webhelp.feedback.events.AiThreadsEvent;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.site.AIThreadsDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Holds no fields, so one shared instance can serve concurrent calls.
 */
@Component
public class ThreadHandler implements EventMapper<AIThreadsEvent> {

	@Override
	public com.valtevik.webhelp.feedback.events.FeedbackEvent convert(AIThreadsEvent coreEvent) {
		EventKind kind = coreEvent.getType();
		AIThreadsEvent threadsCoreEvent = (AIThreadsEvent) coreEvent;
		Recipient recipient = threadsCoreEvent.getUser();
		
		Map<Site, AIThreadsDTO> aiThreadsBySite = threadsCoreEvent.getAiThreadsBySite();
		
		List<AIThreadsInfo> aiThreadsInfo = new ArrayList<>();
		// List order follows the map's key iteration order. An empty map yields an event with an
		// empty list.
		for(Site site : aiThreadsBySite.keySet()) {
			AIThreadsDTO threadData = aiThreadsBySite.get(site);
			
			// The first value comes from the DTO's own getSite, while the id comes from the map's
			// Site key.
			AIThreadsInfo threadInfo = new AIThreadsInfo(threadData.getSite(), site.getSiteId(), 
					threadData.getThreadsNo(), threadData.getNotUsefulRepliesNo(),
					threadData.getUsefulRepliesNo(), threadData.getThreadsWithErrors(),
					threadData.getInaccurateRepliesNo());
			
			aiThreadsInfo.add(threadInfo);
		}
		
		AiThreadsEvent aiThreadsEvent = new AiThreadsEvent(kind, threadsCoreEvent.getUri(), recipient, aiThreadsInfo, 
				threadsCoreEvent.getSessionId(), threadsCoreEvent.isEnabled());
		return aiThreadsEvent;
	}
	
}
