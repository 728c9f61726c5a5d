package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.EncryptionSpecs;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * This interface is used to load and edit the encryption specs.
 *
 */
@Repository
public interface EncryptionSpecsRepository extends JpaRepository<EncryptionSpecs, Integer>{  
}
