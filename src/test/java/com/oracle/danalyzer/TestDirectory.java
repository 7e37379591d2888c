package com.oracle.danalyzer;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.rules.ExternalResource;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * The in-memory directory server with the entries of stubs/directory.ldif, on a free loopback port,
 * for the tests of a class.
 */
class TestDirectory extends ExternalResource
{
    private InMemoryDirectoryServer server;

    @Override
    protected void before() throws Exception
    {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // No schema, as stubs/ldap-server runs it, so Active Directory's object classes load.
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, "stubs/directory.ldif");
        server.startListening();
    }

    @Override
    protected void after()
    {
        server.shutDown(true);
    }

    int port()
    {
        return server.getListenPort();
    }

    /**
     * The README's sample settings; ADBean fills in the rest.
     */
    Map<String, Object> settings()
    {
        Map<String, Object> settings = new HashMap<String, Object>();
        settings.put("Directory Server", "Active Directory");
        settings.put("URL", "ldap://localhost:" + port());
        settings.put("Principal", "cn=admin,dc=example,dc=com");
        settings.put("Credential", "admin-secret");
        settings.put("User Base DN", "ou=Users,dc=example,dc=com");
        settings.put("Group Base DN", "ou=Groups,dc=example,dc=com");
        settings.put("Mandatory Attributes", "modifyTimestamp");
        settings.put("Count Limit", 0);
        return settings;
    }
}
