// Stand-in for the host server: base of the providers of dashboard card counts.
package com.me.ems.framework.common.core.handler;

import java.util.Properties;

import org.json.simple.JSONArray;

public abstract class CardCountDataProvider {

    public abstract JSONArray getCountDataArray(String cardName, Properties cardProps);
}
