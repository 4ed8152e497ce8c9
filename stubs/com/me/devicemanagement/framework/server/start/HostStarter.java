// Stand-in for the host server's start: opens the database, runs the device-control service's
// lifecycle as the host does, serves its REST controllers under /dcapi/ and its servlets from web.xml.
package com.me.devicemanagement.framework.server.start;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.util.HostJdbc;
import com.me.dc.common.core.DCProvider;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.ems.framework.common.core.JerseyControllerLoader;
import com.me.smp.common.restapi.annotations.ValidSMPPolicy;
import com.me.smp.dcm.core.service.DCPOpService;
import java.io.File;
import java.security.Principal;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.MultipartConfigElement;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.SecurityContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class HostStarter {

    private static final Logger LOGGER = Logger.getLogger(HostStarter.class.getName());

    private HostStarter() {
    }

    public static void main(String[] args) throws Exception {
        Server server = start();
        server.join();
    }

    /** Starts the module and its HTTP server; stopping the server stops the module's service. */
    public static Server start() throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            // The one administrator is a user of the host, shown by name as creator of what it makes.
            HostJdbc.update(conn, "MERGE INTO AaaUser (USER_ID, FIRST_NAME) KEY (USER_ID) VALUES (?, ?)",
                    HostSettings.adminUserId(), HostSettings.adminLogin());
            LOGGER.log(Level.INFO, "Database ready under {0}", HostSettings.serverHome());
        }
        ServerHomeFiles.install();
        DCPOpService service = new DCPOpService();
        service.synchronousCreate(null);
        service.synchronousStart();
        service.asynchronousStart();

        File webapp = new File(HostSettings.get("webapp.dir", "src/main/webapp"));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.setResourceBase(webapp.getAbsolutePath());
        ResourceConfig config = new ResourceConfig().register(JacksonFeature.class).register(ValidSMPPolicy.Feature.class);
        // Sign-in is not rebuilt: every request runs as the one administrator from the settings.
        config.register((ContainerRequestFilter) request -> request.setSecurityContext(new SecurityContext() {
            public Principal getUserPrincipal() {
                return DCUser.administrator();
            }

            public boolean isUserInRole(String role) {
                return true;
            }

            public boolean isSecure() {
                return false;
            }

            public String getAuthenticationScheme() {
                return SecurityContext.BASIC_AUTH;
            }
        }));
        for (Class<?> controller : JerseyControllerLoader.getInstance().getControllerClasses(DCProvider.DCAPI)) {
            config.register(controller);
        }
        ServletHolder jersey = new ServletHolder(new ServletContainer(config));
        jersey.getRegistration().setMultipartConfig(new MultipartConfigElement(new File(HostSettings.serverHome(), "uploads").getPath()));
        context.addServlet(jersey, "/dcapi/*");
        addServlets(context, new File(webapp, "WEB-INF/web.xml"));

        Server server = new Server(new java.net.InetSocketAddress("127.0.0.1", HostSettings.port()));
        server.setHandler(context);
        server.setStopAtShutdown(true);
        server.addLifeCycleListener(new org.eclipse.jetty.util.component.AbstractLifeCycle.AbstractLifeCycleListener() {
            @Override
            public void lifeCycleStopping(org.eclipse.jetty.util.component.LifeCycle event) {
                try {
                    service.synchronousStop();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Service stop failed", e);
                }
            }
        });
        server.start();
        LOGGER.log(Level.INFO, "Serving on http://127.0.0.1:{0,number,#}/", HostSettings.port());
        return server;
    }

    private static void addServlets(ServletContextHandler context, File webXml) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(webXml);
        NodeList servlets = doc.getElementsByTagName("servlet");
        NodeList mappings = doc.getElementsByTagName("servlet-mapping");
        for (int i = 0; i < servlets.getLength(); i++) {
            Element servlet = (Element) servlets.item(i);
            String name = text(servlet, "servlet-name");
            ServletHolder holder = new ServletHolder(name, Class.forName(text(servlet, "servlet-class")).asSubclass(javax.servlet.Servlet.class));
            for (int j = 0; j < mappings.getLength(); j++) {
                Element mapping = (Element) mappings.item(j);
                if (name.equals(text(mapping, "servlet-name"))) {
                    context.addServlet(holder, text(mapping, "url-pattern"));
                }
            }
        }
    }

    private static String text(Element parent, String tag) {
        return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
