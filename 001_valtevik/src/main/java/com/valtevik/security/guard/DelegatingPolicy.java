/*
 * Wraps another java.security.Policy and forwards each overridden query, refresh and provider,
 * type and parameter lookup to it unchanged. A subclass can override only the calls it wants to
 * change, and the rest still behave as the wrapped policy does. The delegate field is protected so
 * subclasses can reach it directly, and getDelegate hands it back so callers can reinstate the
 * wrapped policy.
 */
package com.valtevik.security.guard;

import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.security.Provider;

/**
 * A policy which delegates to another instance, by default.
 *
 */
public class DelegatingPolicy extends Policy {

  /**
   * The policy delegate.
   */
  protected Policy delegate;

  /**
   * @param delegate The policy to delegate to, by default.
   */
  public DelegatingPolicy(Policy delegate) {
    // No null check is made, so a null delegate fails with a NullPointerException on the first
    // forwarded call.
    this.delegate = delegate;
  }

  @Override
  public Provider getProvider() {
    return delegate.getProvider();
  }

  @Override
  public String getType() {
    return delegate.getType();
  }

  @Override
  public Parameters getParameters() {
    return delegate.getParameters();
  }

  @Override
  public PermissionCollection getPermissions(CodeSource codesource) {
    return delegate.getPermissions(codesource);
  }

  @Override
  public PermissionCollection getPermissions(ProtectionDomain domain) {
    return delegate.getPermissions(domain);
  }

  @Override
  public boolean implies(ProtectionDomain domain, Permission permission) {
    return delegate.implies(domain, permission);
  }

  @Override
  public void refresh() {
    delegate.refresh();
  }

  /**
   * @return The delegate.
   */
  public Policy getDelegate() {
    return delegate;
  }
}
