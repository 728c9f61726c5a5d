/*
 * JPA entity holding a database-generated id and two raw byte arrays, stored in the encryption_key
 * and i_vector columns.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity(name = "encryption_specs")
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class EncryptionSpecs {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;
  
  /**
   * Lombok getters and setters hand out the array reference itself without copying.
   */
  @Column(name = "encryption_key")
  private byte[] encryptionKey;
  
  @Column(name = "i_vector")
  private byte[] vector;
  
}
