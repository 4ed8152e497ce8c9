/*
 * Reads the stored SMTP settings through the DCM metadata API and copies them into an
 * SMTPConfigBean. With no settings row the bean is returned unfilled; exceptions are logged and
 * rethrown.
 */
package com.me.smp.dcm.core.service;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.server.factory.DCMApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.smp.common.api.v1.model.SMTPConfigBean;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SmtpConfiguration {

	private Logger logger = Logger.getLogger(SmtpConfiguration.class.getName());

	/**
	 * SERVERNAME, PORT, SENDER_NAME and SENDER_ADDRESS are read through toString, so a null in any
	 * of them throws; USERNAME and PASSWORD may be null.
	 */
	public SMTPConfigBean getSmtpConfig() throws SyMException, DataAccessException {
		SMTPConfigBean smtpConfigBean = new SMTPConfigBean();
		try {
			DataObject smtpDetails = DCMApiFactoryProvider.getDCMMetaDataApi().getSmtpDO();
			logger.log(Level.INFO, "invoked smtp");
			if (smtpDetails != null && !smtpDetails.isEmpty()) {
				Row smtpRow = smtpDetails.getRow("SmtpConfiguration");
				logger.log(Level.INFO, "data not available.");
				smtpConfigBean.setSmtpServer(smtpRow.get("SERVERNAME").toString());
				// PORT is parsed through its string form, so any numeric column type works; for
				// example 587 becomes 587L.
				smtpConfigBean.setSmtpPort(Long.parseLong(smtpRow.get("PORT").toString()));
				smtpConfigBean.setSenderName(smtpRow.get("SENDER_NAME").toString());
				smtpConfigBean.setSenderAddress(smtpRow.get("SENDER_ADDRESS").toString());
				smtpConfigBean.setSmtpUserName(smtpRow.get("USERNAME") != null ? smtpRow.get("USERNAME").toString() : null);
				smtpConfigBean.setSmtpPassword(smtpRow.get("PASSWORD")!= null ? smtpRow.get("PASSWORD").toString() : null);
				// Validation is required only when both username and password are present and not
				// blank; for example, user "mail" with password "   " gives false.
				Boolean validationRequired = smtpConfigBean.getSmtpUserName() != null
						&& !smtpConfigBean.getSmtpUserName().trim().equalsIgnoreCase("")
						&& smtpConfigBean.getSmtpPassword() != null
						&& !smtpConfigBean.getSmtpPassword().trim().equalsIgnoreCase("");
				logger.log(Level.INFO, "Validate: {0}", new Object[] { validationRequired });
				smtpConfigBean.setUserValidationRequired(validationRequired);
				logger.log(Level.INFO, "Set Password.");
				// The flag is computed first from the stored password, then the password is
				// cleared, so the returned bean never carries it.
				smtpConfigBean.setSmtpPassword("");
				smtpConfigBean.setTLSEnabled((Boolean) smtpRow.get("IS_TLS_ENABLED"));
				smtpConfigBean.setSMTPSEnabled((Boolean) smtpRow.get("IS_SMTPS_ENABLED"));
				logger.log(Level.INFO, "Completed smtp");
			}
			return smtpConfigBean;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception test :", e);
			throw e;
		}

	}
}
