package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.LdapCredentials;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * The repository for the LDAP Credentials.
 * 
 *
 */
@Repository
public interface LdapCredentialsRepository extends CrudRepository<LdapCredentials, Integer>{
  
  /**
   * Find the LDAP Credentials using the LDAP UID.
   * 
   * 
   * @param ldapUid   The LDAP UID which we will search for.
   * 
   * @return          An optional object, containing the user with the specified LDAP UID, if it was found, or nothing otherwise.
   * 
   */
  Optional<LdapCredentials> findByLdapUid(String ldapUid);


}
