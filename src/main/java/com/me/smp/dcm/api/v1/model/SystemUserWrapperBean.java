package com.me.smp.dcm.api.v1.model;

import com.me.smp.common.api.v1.model.helpermodel.UserNameBean;
import java.util.List;

/**
 * Users of a computer (or all users) found by a search.
 */
public class SystemUserWrapperBean {

	private List<UserNameBean> users;

	public List<UserNameBean> getUsers() {
		return users;
	}

	public void setUsers(List<UserNameBean> users) {
		this.users = users;
	}
}
