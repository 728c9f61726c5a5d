package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.OpenAIConnectionDetails;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Repository used for connections to the Open AI models.
 *
 */
@Repository
public interface OpenAIConnectionDetailsRepository extends CrudRepository<OpenAIConnectionDetails, Integer> {
     
   /**
    * Return the AI connection details associated with a given organization id.
    * 
    * @param organizationId    The id of organization linked to the OpenAI details.
    * 
    * @return                  An optional with the OpenAI details, empty if none exist in the DB.
    */
   Optional<OpenAIConnectionDetails> findByOrganizationId(Integer organizationId);
   
   /**
    * Deletes the connection details of one organization. If no row matches, nothing is deleted and
    * no error is raised.
    */
   void deleteByOrganizationId(Integer organizationId);
}
