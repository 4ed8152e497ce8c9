/*
 * Streams the access code of one temporary access record as the body of a JAX-RS response.
 */
package com.me.smp.dcm.api.v1.service;

import com.me.smp.dcm.api.v1.model.TemporaryAccessWrapperBean;
import com.me.smp.dcm.core.dataprovider.dcm.TemporaryAccessDataProvider;

import java.io.IOException;
import java.io.OutputStream;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.StreamingOutput;

public class StreamingOutputImpl implements StreamingOutput{
	
	private Long policyID;
	
	/**
	 * Leaves policyID null. The lookup in write then runs with a null ID.
	 */
	public StreamingOutputImpl (){
		
	}
	
	public StreamingOutputImpl (Long policyID){
		this.policyID = policyID;
	}
	
	@Override
	public void write(OutputStream outputStream) throws IOException,WebApplicationException {
		
		TemporaryAccessWrapperBean temporaryAccessWrapperBean = new TemporaryAccessWrapperBean();
		// Data is fetched only when the runtime calls write, not when the object is built.
		temporaryAccessWrapperBean.fillDataFromMap(new TemporaryAccessDataProvider().getTemporaryAccessDetails(policyID, "TemporaryAccess"));
		// getBytes uses the platform default charset. The stream is flushed but not closed, and
		// closing is left to the container.
		byte[] data = temporaryAccessWrapperBean.getAccessCode().getBytes();
		outputStream.write(data);
		outputStream.flush();
	}

}
