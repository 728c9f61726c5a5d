package com.valtevik.security.permission;

import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.security.Provider;

public class DelegatingPolicy extends Policy {

      protected Policy delegate = null;

      public DelegatingPolicy(Policy delegate) {
        super();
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

      public Policy getDelegate() {
          return delegate;
      }
}
