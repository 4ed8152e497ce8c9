// Stand-in for the host server: what a module implements to persist, deploy and delete its configurations.
package com.me.dc.server.factory;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.model.ConfigCollection;

import java.util.Properties;

public interface ConfigAPIFactory {

    Properties constructSingleConfigProps(ConfigCollection collnObject, String action, Long loginId) throws DCAPIException;

    Properties persistCollection(Properties props);

    Properties persistModifiedCollection(Properties props);

    Properties deleteCollection(Long collectionID);

    Properties deployCollection(Properties props);

    Properties persistAndDeployCollection(Properties props);

    Properties persistAndDeployModifiedCollection(Properties props);
}
