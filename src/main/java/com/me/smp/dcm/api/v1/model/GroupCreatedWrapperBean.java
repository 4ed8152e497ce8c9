package com.me.smp.dcm.api.v1.model;

/**
 * The result of deploying device policies to a custom group: the group and its collection.
 */
public class GroupCreatedWrapperBean {

	private Long resourceID;
	private Long collectionID;

	public Long getResourceID() {
		return resourceID;
	}

	public void setResourceID(Long resourceID) {
		this.resourceID = resourceID;
	}

	public Long getCollectionID() {
		return collectionID;
	}

	public void setCollectionID(Long collectionID) {
		this.collectionID = collectionID;
	}
}
