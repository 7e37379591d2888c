/*
 * Tests the DAnalyzer engine against one in-memory directory shared by the whole class. Each test
 * gets a fresh copy of the sample settings and may change them. It then opens analyzers through
 * connect and checks the report rows they produce. One test skips the directory and checks how
 * GenericBean and ADBean fill in unset settings.
 */
package com.oracle.danalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.AuthenticationException;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The rules of the LDAP engine, against the directory stand-in.
 */
public class DAnalyzerTest
{
    /**
     * One server serves every test in the class, and its listening port is written into the URL
     * that settings() returns.
     */
    @ClassRule
    public static TestDirectory directory = new TestDirectory();
    /**
     * Rebuilt before each test from a new map, so a put in one test never reaches another.
     */
    private Map<String, Object> settings;
    /**
     * Every analyzer that connect opens is kept here, so it is released even when an assertion
     * fails partway through a test.
     */
    private List<DAnalyzer> opened = new ArrayList<DAnalyzer>();

    @Before
    public void sampleSettings()
    {
        settings = directory.settings();
    }

    @After
    public void release() throws Exception
    {
        // Runs after each test, failed or not, for every analyzer the test opened.
        for (DAnalyzer analyzer : opened) analyzer.release();
    }

    /**
     * Connects and drops the connect row, so that the report holds only what the test asks for.
     */
    private DAnalyzer connect() throws Exception
    {
        DAnalyzer analyzer = new DAnalyzer("test", settings);
        opened.add(analyzer);
        // Cell 0 is the result column; the connect row must read "+" before the test goes on.
        assertEquals("+", analyzer.outputReport().get(0)[0]);
        return analyzer;
    }

    /**
     * The report since the last call, a line a row: result | request | parameter | response.
     */
    private static String report(DAnalyzer analyzer)
    {
        StringBuilder text = new StringBuilder();
        // Only the first four cells of a row are joined, so any further cells are left out of the
        // text.
        for (String row[] : analyzer.outputReport()) text.append(String.join(" | ", row[0], row[1], row[2], row[3])).append("\n");
        return text.toString();
    }

    @Test
    public void refusedBindThrows() throws Exception
    {
        // With a wrong credential the bind fails inside the constructor, so fail() is reached only
        // if connect returns.
        settings.put("Credential", "wrong");
        try {
            connect();
            fail();
        } catch (AuthenticationException expected) {
        }
    }

    @Test
    public void wrongPasswordGivesXAndTheApprovalCheckStillRuns() throws Exception
    {
        DAnalyzer analyzer = connect();
        String bob = "cn=Bob Jones,ou=Users,dc=example,dc=com";
        analyzer.verifyLogon("bob", "wrong");
        String logon = report(analyzer);
        assertTrue(logon.startsWith("+ | Verify logon | "));
        // Error code 49 is the LDAP invalid-credentials result. The row carries Bob's full DN, so
        // his name was resolved before the password bind was tried.
        assertTrue(logon.contains("X | Verify logon | " + bob + " | javax.naming.AuthenticationException: [LDAP: error code 49"));
        // The approval binds with userPrincipalName, which Carol lacks.
        analyzer.verifyApproval("carol", "carol-pw");
        assertTrue(report(analyzer).contains("X | Verify approval | cn=Carol White,ou=Users,dc=example,dc=com | No userPrincipalName"));
    }

    @Test
    public void nameFindsOneEntryOrReportsNoneAndSeveral() throws Exception
    {
        DAnalyzer analyzer = connect();
        // The name is escaped: "*" matches no user rather than all of them.
        analyzer.readLdifByName("*", true);
        // A miss gives two rows: a "+" search row with the filter, base and count, then an "X" row
        // for the name.
        assertEquals("+ | Read user | (&(sAMAccountName=*)(objectClass=user)) under ou=Users,dc=example,dc=com | 0 found\n"
                + "X | Read user | * | No entry matches\n", report(analyzer));
        analyzer.readLdifByName("Engineering", false);
        assertTrue(report(analyzer).contains(" | Export LDIF | cn=Engineering,ou=Groups,dc=example,dc=com | dn: "));
        // With wildcards around %u, "o" matches Bob Jones and Carol White but not Alice Smith.
        // That gives a "?" row listing both DNs, followed by an export of Bob's entry.
        settings.put("User From Name Filter", "(cn=*%u*)");
        // A new analyzer is built from the changed map; both analyzers stay in opened and are
        // released.
        analyzer = connect();
        analyzer.readLdifByName("o", true);
        assertTrue(report(analyzer).contains("? | Read user | o | cn=Bob Jones,ou=Users,dc=example,dc=com\ncn=Carol White,ou=Users,dc=example,dc=com\n"
                + " | Export LDIF | cn=Bob Jones,ou=Users,dc=example,dc=com | dn: "));
    }

    @Test
    public void beansFillUnsetSettings()
    {
        Map<String, Object> names = new HashMap<String, Object>();
        names.put("User Name Attribute", "uid");
        names.put("User Object Class", "person");
        names.put("Static Group Name Attribute", "cn");
        names.put("Static Group Object Class", "groupofnames");
        names.put("Static Member DN Attribute", "member");
        // An empty filter still counts as unset, as the assertion on the group filter shows.
        names.put("Group From Name Filter", "");
        GenericBean generic = new GenericBean();
        generic.putAll(names);
        generic.build();
        // GenericBean builds the filter from the name attribute and object class, with %u left as
        // the placeholder.
        assertEquals("(&(uid=%u)(objectclass=person))", generic.get("User From Name Filter"));
        assertEquals("(&(cn=%g)(objectclass=groupofnames))", generic.get("Group From Name Filter"));
        assertEquals("(&(member=%M)(objectclass=groupofnames))", generic.get("Static Group DNs From Member DN Filter"));

        ADBean ad = new ADBean();
        ad.putAll(names);
        ad.build();
        assertEquals("uid", ad.get("User Name Attribute"));
        // ADBean keeps the given User Name Attribute but does not derive its filter from it.
        assertEquals("(&(sAMAccountName=%u)(objectClass=user))", ad.get("User From Name Filter"));
        assertEquals("objectguid", ad.get("Guid Attribute"));
        assertEquals("userPrincipalName", ad.get("User Entry DN Attribute"));
    }

    @Test
    public void agileWarnsOfMissingAttributes() throws Exception
    {
        settings.put("Mandatory Attributes", "modifyTimestamp, employeeID");
        DAnalyzer analyzer = connect();
        assertEquals(3, analyzer.loadUsers(false).size());
        // Without the Agile check, no "?" rows appear.
        assertTrue(!report(analyzer).contains("?"));
        analyzer.loadUsers(true);
        String report = report(analyzer);
        // Carol is also reported missing userPrincipalName, which is not in Mandatory Attributes,
        // so the check covers more than that list.
        assertTrue(report.contains("? | Check user for Agile | cn=Carol White,ou=Users,dc=example,dc=com | Missing userPrincipalName, employeeID\n"));
        assertTrue(report.contains("? | Check user for Agile | cn=Alice Smith,ou=Users,dc=example,dc=com | Missing employeeID\n"));
    }

    @Test
    public void scopeOneLevelStaysAtTheBase() throws Exception
    {
        settings.put("User Base DN", "dc=example,dc=com");
        // ONE_LEVEL from dc=example,dc=com reaches only the ou entries, which are not users, so it
        // finds 0; SUB_TREE reaches all 3 users.
        settings.put("User Search Scope", "ONE_LEVEL");
        assertEquals(0, connect().loadUsers(false).size());
        settings.put("User Search Scope", "SUB_TREE");
        assertEquals(3, connect().loadUsers(false).size());
    }
}
