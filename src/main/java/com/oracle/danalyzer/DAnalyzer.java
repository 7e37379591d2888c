package com.oracle.danalyzer;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

/**
 * Runs the LDAP requests behind the window's Connect, Validate and Export to LDIF through JNDI.
 * Each step adds rows of {result, request, parameter, response, action} to a report that the
 * window takes with outputReport.
 */
public class DAnalyzer
{
    private AttrsBean bean;
    private DirContext ctx;
    private int countLimit;
    private ArrayList<String[]> report = new ArrayList<String[]>();

    /**
     * Connects with the settings of the window. A refused bind or an unreachable server throws.
     */
    public DAnalyzer(String action, Map<String, ?> settings) throws NamingException
    {
        bean = "Active Directory".equals(settings.get("Directory Server")) ? new ADBean() : new GenericBean();
        bean.putAll(settings);
        bean.build();
        String limit = bean.get("Count Limit");
        countLimit = limit == null ? 0 : Integer.parseInt(limit);
        Hashtable<String, String> env = environment(bean.get("Principal"), bean.get("Credential"));
        // GUIDs are binary; without this JNDI would hand them back as text.
        if (bean.get("Guid Attribute") != null) env.put("java.naming.ldap.attributes.binary", bean.get("Guid Attribute"));
        ctx = new InitialDirContext(env);
        log("+", action, bean.get("URL"), "Connected as " + bean.get("Principal"), "");
    }

    private Hashtable<String, String> environment(String principal, String credential)
    {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        String pairs[][] = {{Context.PROVIDER_URL, bean.get("URL")}, {Context.SECURITY_AUTHENTICATION, bean.get("Mechanism")},
                {Context.SECURITY_PRINCIPAL, principal}, {Context.SECURITY_CREDENTIALS, credential}};
        // A Hashtable takes no null value, so unset settings are left to JNDI's defaults.
        for (String pair[] : pairs) {
            if (pair[1] != null) env.put(pair[0], pair[1]);
        }
        return env;
    }

    /**
     * The rows added since the last call, in order; the report starts empty again after it.
     */
    public ArrayList<String[]> outputReport()
    {
        ArrayList<String[]> rows = report;
        report = new ArrayList<String[]>();
        return rows;
    }

    /**
     * The row is returned so that a step can fill in its response once it has counted.
     */
    private String[] log(String result, String request, String parameter, String response, String action)
    {
        String row[] = {result, request, parameter, response, action};
        report.add(row);
        return row;
    }

    private SearchControls controls(String scope, String attrIds[])
    {
        SearchControls controls = new SearchControls();
        controls.setSearchScope("ONE_LEVEL".equals(bean.get(scope)) ? SearchControls.ONELEVEL_SCOPE : SearchControls.SUBTREE_SCOPE);
        controls.setCountLimit(countLimit);
        controls.setReturningAttributes(attrIds);
        return controls;
    }

    /**
     * The attributes Agile needs on every user: Guid, User Entry DN and the Mandatory Attributes.
     */
    private List<String> agileAttrs()
    {
        List<String> ids = new ArrayList<String>();
        for (String setting : new String[]{"Guid Attribute", "User Entry DN Attribute"}) {
            if (bean.get(setting) != null && !bean.get(setting).isEmpty()) ids.add(bean.get(setting));
        }
        String mandatory = bean.get("Mandatory Attributes");
        for (String id : (mandatory == null ? "" : mandatory).split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        return ids;
    }

    /**
     * All user attributes and, by name, the Agile ones: operational attributes such as
     * modifyTimestamp come back only when they are asked for.
     */
    private String[] attrIds()
    {
        List<String> ids = agileAttrs();
        ids.add(0, "*");
        return ids.toArray(new String[0]);
    }

    private void checkAgile(String dn, Attributes attrs)
    {
        List<String> missing = new ArrayList<String>();
        for (String id : agileAttrs()) {
            if (attrs.get(id) == null) missing.add(id);
        }
        if (!missing.isEmpty()) {
            log("?", "Check user for Agile", dn, "Missing " + String.join(", ", missing), "Agile needs these attributes on every user");
        }
    }

    /**
     * Puts the entry's name and DN into names, with a warning where the name attribute is missing.
     */
    private void add(TreeMap<String, String> names, String dn, Attributes attrs, String nameAttr, boolean agile) throws NamingException
    {
        if (agile) checkAgile(dn, attrs);
        Attribute name = attrs.get(nameAttr);
        if (name == null) log("?", "Read name", dn, "No " + nameAttr, "Set " + nameAttr + " on the entry or name another attribute");
        else names.put(name.get().toString(), dn);
    }

    /**
     * Searches the base with the filter, all three named by their settings, and maps each entry's
     * name to its DN.
     */
    private TreeMap<String, String> search(String request, String base, String scope, String filter, String nameAttr, boolean agile) throws NamingException
    {
        TreeMap<String, String> names = new TreeMap<String, String>();
        String head[] = log("+", request, bean.get(filter) + " at " + bean.get(scope) + " under " + bean.get(base), null, "");
        String ids[] = agile ? attrIds() : new String[]{bean.get(nameAttr)};
        NamingEnumeration<SearchResult> results = ctx.search(bean.get(base), bean.get(filter), controls(scope, ids));
        while (results.hasMore()) {
            SearchResult entry = results.next();
            add(names, entry.getNameInNamespace(), entry.getAttributes(), bean.get(nameAttr), agile);
        }
        head[3] = names.size() + " found";
        return names;
    }

    public TreeMap<String, String> loadUsers(boolean agile) throws NamingException
    {
        return search("Load users", "User Base DN", "User Search Scope", "All Users Filter", "User Name Attribute", agile);
    }

    public TreeMap<String, String> loadGroups() throws NamingException
    {
        return search("Load groups", "Group Base DN", "Group Search Scope", "All Groups Filter", "Static Group Name Attribute", false);
    }

    /**
     * The users taken in through the members of the groups.
     */
    public TreeMap<String, String> loadUsersFromGroup(boolean agile) throws NamingException
    {
        TreeMap<String, String> names = new TreeMap<String, String>();
        String memberAttr = bean.get("Static Member DN Attribute");
        String head[] = log("+", "Load users from groups", bean.get("All Groups Filter") + " at " + bean.get("Group Search Scope")
                + " under " + bean.get("Group Base DN") + ", members in " + memberAttr, null, "");
        NamingEnumeration<SearchResult> groups = ctx.search(bean.get("Group Base DN"), bean.get("All Groups Filter"),
                controls("Group Search Scope", new String[]{memberAttr}));
        // A user in several groups is read and checked once.
        Set<String> seen = new HashSet<String>();
        while (groups.hasMore()) {
            Attribute members = groups.next().getAttributes().get(memberAttr);
            for (int i = 0; members != null && i < members.size(); i++) {
                String dn = members.get(i).toString();
                if (!seen.add(dn)) continue;
                Attributes attrs;
                try {
                    attrs = ctx.getAttributes(new LdapName(dn), attrIds());
                } catch (NamingException e) {
                    log("?", "Read member", dn, e.toString(), "Remove the member from its group or restore its entry");
                    continue;
                }
                if (holds(attrs.get("objectClass"), bean.get("User Object Class"))) add(names, dn, attrs, bean.get("User Name Attribute"), agile);
            }
        }
        head[3] = names.size() + " found";
        return names;
    }

    private static boolean holds(Attribute values, String wanted) throws NamingException
    {
        for (int i = 0; values != null && i < values.size(); i++) {
            if (values.get(i).toString().equalsIgnoreCase(wanted)) return true;
        }
        return false;
    }

    /**
     * Finds the DN of a user (or group) by its From Name Filter. The name goes in as a filter
     * argument, so it is escaped. Null where nothing matches; the first where several do.
     */
    private String find(String request, String name, boolean user) throws NamingException
    {
        String base = bean.get(user ? "User Base DN" : "Group Base DN");
        String filter = bean.get(user ? "User From Name Filter" : "Group From Name Filter").replace(user ? "%u" : "%g", "{0}");
        NamingEnumeration<SearchResult> results = ctx.search(base, filter, new Object[]{name},
                controls(user ? "User Search Scope" : "Group Search Scope", new String[0]));
        List<String> dns = new ArrayList<String>();
        while (results.hasMore()) dns.add(results.next().getNameInNamespace());
        log("+", request, filter.replace("{0}", name) + " under " + base, dns.size() + " found", "");
        if (dns.isEmpty()) {
            log("X", request, name, "No entry matches", "Check the name, the base DN and the From Name Filter");
            return null;
        }
        if (dns.size() > 1) log("?", request, name, String.join("\n", dns), "The filter should match one entry; the first is used");
        return dns.get(0);
    }

    private String ldif(String dn) throws NamingException
    {
        StringBuilder text = new StringBuilder("dn: " + dn);
        NamingEnumeration<? extends Attribute> attrs = ctx.getAttributes(new LdapName(dn), attrIds()).getAll();
        while (attrs.hasMore()) {
            Attribute attr = attrs.next();
            for (int i = 0; i < attr.size(); i++) {
                Object value = attr.get(i);
                text.append("\n").append(attr.getID()).append(value instanceof byte[]
                        ? ":: " + Base64.getEncoder().encodeToString((byte[]) value) : ": " + value);
            }
        }
        return text.toString();
    }

    public void readLdifByName(String name, boolean user) throws NamingException
    {
        String dn = find(user ? "Read user" : "Read group", name, user);
        if (dn != null) log("", "Export LDIF", dn, ldif(dn), "");
    }

    public void readLdifByDN(String dn) throws NamingException
    {
        log("+", "Export LDIF", dn, ldif(dn), "");
    }

    /**
     * Binds a second connection; a refusal becomes an X row with the server's answer.
     */
    private boolean bind(String request, String principal, String password)
    {
        try {
            new InitialDirContext(environment(principal, password)).close();
            log("", request, principal, "Password accepted", "");
            return true;
        } catch (NamingException e) {
            log("X", request, principal, e.toString(), "Check the password and that the account may log on");
            return false;
        }
    }

    /**
     * Logs on as the user, then names the groups the user is a static member of.
     */
    public void verifyLogon(String user, String password) throws NamingException
    {
        String dn = find("Verify logon", user, true);
        if (dn == null || !bind("Verify logon", dn, password)) return;
        String filter = bean.get("Static Group DNs From Member DN Filter").replace("%M", "{0}");
        String nameAttr = bean.get("Static Group Name Attribute");
        NamingEnumeration<SearchResult> results = ctx.search(bean.get("Group Base DN"), filter, new Object[]{dn},
                controls("Group Search Scope", new String[]{nameAttr}));
        List<String> groups = new ArrayList<String>();
        while (results.hasMore()) {
            SearchResult group = results.next();
            Attribute name = group.getAttributes().get(nameAttr);
            groups.add(name == null ? group.getNameInNamespace() : name.get().toString());
        }
        if (groups.isEmpty()) log("?", "Read groups", filter.replace("{0}", dn), "No group", "Check the membership filter and the Group Base DN");
        else log("", "Read groups", filter.replace("{0}", dn), String.join(", ", groups), "");
    }

    /**
     * The approval password is checked by a bind with the value of the user's User Entry DN
     * Attribute as the principal.
     */
    public void verifyApproval(String user, String password) throws NamingException
    {
        String dn = find("Verify approval", user, true);
        if (dn == null) return;
        String entryAttr = bean.get("User Entry DN Attribute");
        Attribute principal = entryAttr == null ? null : ctx.getAttributes(new LdapName(dn), new String[]{entryAttr}).get(entryAttr);
        if (principal == null) log("X", "Verify approval", dn, "No " + entryAttr, "Set " + entryAttr + " on the user: approval binds with its value");
        else bind("Verify approval", principal.get().toString(), password);
    }

    public void release() throws NamingException
    {
        ctx.close();
    }
}
