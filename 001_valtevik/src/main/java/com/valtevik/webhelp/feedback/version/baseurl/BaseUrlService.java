package com.valtevik.webhelp.feedback.version.baseurl;

import com.valtevik.feedback.database.entities.BaseUrl;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.repository.BaseUrlRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BaseUrlService {
	
	@Autowired
	private BaseUrlRepository baseUrlRepository;

  	/**
  	 * Prepare the urls for the given version, reusing the already persisted ones
  	 * @param version     the version associated with these urls
  	 * @param baseUrls  the base urls of this Feedback project
  	 * @param defaultBaseUrl URL which is considered to be the starting point of the documentation. 
  	 * @return            the list of the urls, persisted ones where they exist
  	 */
  	public List<BaseUrl> saveBaseUrls(Version version, List<BaseUrl> baseUrls, String defaultBaseUrl)  {
  		//handle each of the urls that were sent in the request
  		List<BaseUrl> result = new ArrayList<>();
  	    // Each incoming URL is bound to the version. Only a URL equal to defaultBaseUrl is set as
  	    // default; the others keep the flag they arrived with.
  	    for(BaseUrl baseUrl : baseUrls) {
  	    	baseUrl.setVersion(version);
  	    	if (baseUrl.getUrl().equals(defaultBaseUrl)) {
  	    		baseUrl.setIsDefault(Boolean.TRUE);
    		}
  	    	//check to see if the version/url cmb exists
  	    	Optional<BaseUrl> optUrl = baseUrlRepository.findByVersionAndUrl(version, baseUrl.getUrl());
  			if (optUrl.isPresent()) {
  				//update
  				BaseUrl urlPers = optUrl.get();
  				// When the row exists, the persisted entity is returned instead of the incoming
  				// one. Its default flag is overwritten only when it differs.
  				if (urlPers.getIsDefault().equals(baseUrl.getIsDefault())) {
  					result.add(urlPers);
  					continue;
  				}
  				urlPers.setIsDefault(baseUrl.getIsDefault());
  				result.add(urlPers);
  				continue;
  			} else {
  				//new url, not yet persisted
  				result.add(baseUrl);
  			}
	    }
  	    // No save happens here; new URLs come back unpersisted.
  	    return result;
  	}

  	/**
  	 * Retrieve all the versions IDs bound to a url starting with the given {@code baseUrl}.
  	 *
  	 * @param baseUrl the Base URL of the versions that will be looked for.
  	 *
  	 * @return the versions Ids
  	 */
  	public List<Integer> findVersionIds(String baseUrl) {
		// This is a prefix match, and one row comes back per matching URL. A version with several
		// matching URLs yields its ID several times.
		List<BaseUrl> urls = baseUrlRepository.findVersionIdByUrlStartingWith(baseUrl);		
  	    return urls.stream().map(url -> url.getVersion().getVersionId()).collect(Collectors.toList());
  	}
  	
  	/**
  	 * Retrieve all the versions bound to a url starting with the given {@code baseUrl}.
  	 *
  	 * @param baseUrl the Base URL of the versions that will be looked for.
  	 *
  	 * @return the versions
  	 */
  	public List<Version> findVersions(String baseUrl) {
		// As in findVersionIds, the same version can appear more than once.
		List<BaseUrl> urls = baseUrlRepository.findVersionIdByUrlStartingWith(baseUrl);		
  	    return urls.stream().map(url -> url.getVersion()).collect(Collectors.toList());
  	}
}
