/*
 * Supplies Active Directory values to the base bean's attribute set: build fills in search
 * filters, attribute names and object classes through setIfNull, then hands off to the base build.
 */
package com.oracle.danalyzer;

/**
 * Active Directory specific configuration bean; fills in
 * Active Directory specific defaults for unset attributes.
 *
 */
public class ADBean extends AttrsBean
{
    public ADBean()
    {
        super();
    }

    @Override
    public void build()
    {
        setIfNull("All Users Filter","(objectclass=user)");
        setIfNull("All Groups Filter", "(objectclass=group)");
        setIfNull("User From Name Filter", "(&(sAMAccountName=%u)(objectClass=user))");
        setIfNull("User Name Attribute", "sAMAccountName");
        setIfNull("User Object Class", "user");
        setIfNull("Group From Name Filter", "(&(cn=%g)(objectclass=group))");
        setIfNull("Static Group Name Attribute", "cn");
        setIfNull("Static Group Object Class", "group");
        setIfNull("Static Member DN Attribute", "member");
        setIfNull("Static Group DNs From Member DN Filter", "(&(member=%M)(objectclass=group))");
        setIfNull("Guid Attribute", "objectguid");
        setIfNull("User Entry DN Attribute", "userPrincipalName");
        // Called only after every setIfNull above, so the base build runs with these defaults
        // already in place.
        super.build();
    }
}
