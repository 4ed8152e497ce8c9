package com.me.smp.common.service;

import com.me.smp.common.api.v1.model.AlertSettingsBean;
import com.me.smp.common.api.v1.model.MailSettingsDetails;

import java.util.ArrayList;

/**
 * A module's part of the alert mail settings: it reads its recipients and turns the settings a
 * user saves into the mails Security's alert settings store.
 */
public interface AlertSettingsDataProvider {

    AlertSettingsBean getMailSettingsData(Long loginID, Long customerId) throws Exception;

    ArrayList<MailSettingsDetails> constructMailSettingsData(AlertSettingsBean alertSettingsBean, Long loginID) throws Exception;
}
