// Stand-in for the host server: what a module implements to give the choices of its view filters.
package com.me.ems.framework.common.api.v1.service;

import com.me.ems.framework.common.api.v1.model.LiteFilter;
import com.me.ems.framework.uac.api.v1.model.User;

import javax.ws.rs.core.MultivaluedMap;

public interface LiteFilterFetchValue {

    LiteFilter fetchValuesForFilter(String filterName, User dcUser, MultivaluedMap paramMap);
}
