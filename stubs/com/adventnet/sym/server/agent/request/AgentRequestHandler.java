// Stand-in for the host server: the channel that pushes requests to agents. Agents are not rebuilt: the
// channel is on, and requests sent on it are only logged (see DCMMetaDataApi.sendRequest).
package com.adventnet.sym.server.agent.request;

public class AgentRequestHandler {

    private static final AgentRequestHandler INSTANCE = new AgentRequestHandler();

    public static AgentRequestHandler getInstance() {
        return INSTANCE;
    }

    public boolean isNIOEnabled() {
        return true;
    }
}
