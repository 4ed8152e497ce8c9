// Stand-in for the host server: the signed-in user of a request (a Principal with login id, user id, scope and roles).
package com.me.ems.framework.uac.api.v1.model;

import java.security.Principal;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class User implements Principal {

    private final String name;
    private final Long loginID;
    private final Long userID;
    private final Long scope;
    private final Set<String> roles;

    /** roles null: a user in every role (the administrator). */
    public User(String name, Long loginID, Long userID, Long scope, Collection<String> roles) {
        this.name = name;
        this.loginID = loginID;
        this.userID = userID;
        this.scope = scope;
        this.roles = roles == null ? null : new HashSet<>(roles);
    }

    @Override
    public String getName() {
        return name;
    }

    public Long getLoginID() {
        return loginID;
    }

    public Long getUserID() {
        return userID;
    }

    public Long getScope() {
        return scope;
    }

    public boolean isUserInRole(String role) {
        return roles == null || roles.contains(role);
    }
}
