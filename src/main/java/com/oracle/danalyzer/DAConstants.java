package com.oracle.danalyzer;

/**
 * Recommended settings for each directory type.
 */
public interface DAConstants
{
    /**
     * recommends[type][row] = {required flag, recommended value, comment}. type follows the order
     * of DAnalyzerFace.initLDAPTypes, row the order of DAnalyzerFace.ldapAttrs. A null value is
     * site-specific and keeps what the user entered.
     */
    String recommends[][][] = {
            // Active Directory: the same values as the defaults of ADBean
            {
                    {"*", null, "DNS name of the domain"},
                    {"*", null, "Account that reads the directory"},
                    {"*", null, null},
                    {"*", "simple", null},
                    {"*", null, null},
                    {"*", "(objectclass=user)", null},
                    {"*", "SUB_TREE", "SUB_TREE or ONE_LEVEL"},
                    {"", "(&(sAMAccountName=%u)(objectClass=user))", "%u stands for the user name"},
                    {"*", "sAMAccountName", null},
                    {"*", "user", null},
                    {"*", null, null},
                    {"*", "(objectclass=group)", null},
                    {"*", "SUB_TREE", "SUB_TREE or ONE_LEVEL"},
                    {"", "(&(cn=%g)(objectclass=group))", "%g stands for the group name"},
                    {"*", "cn", null},
                    {"*", "group", null},
                    {"*", "member", null},
                    {"*", "(&(member=%M)(objectclass=group))", "%M stands for the member's DN"},
                    {"*", "objectguid", null},
                    {"*", "userPrincipalName", "Its value is the name the approval password is checked with"},
                    {"*", "modifyTimestamp", "Comma-separated"}
            },
            // Active Directory LDS: no sAMAccountName, users are named by cn
            {
                    {"*", null, "DNS name of the domain"},
                    {"*", null, "Account that reads the directory"},
                    {"*", null, null},
                    {"*", "simple", null},
                    {"*", null, null},
                    {"*", "(objectclass=user)", null},
                    {"*", "SUB_TREE", "SUB_TREE or ONE_LEVEL"},
                    {"", "(&(cn=%u)(objectclass=user))", "%u stands for the user name"},
                    {"*", "cn", null},
                    {"*", "user", null},
                    {"*", null, null},
                    {"*", "(objectclass=group)", null},
                    {"*", "SUB_TREE", "SUB_TREE or ONE_LEVEL"},
                    {"", "(&(cn=%g)(objectclass=group))", "%g stands for the group name"},
                    {"*", "cn", null},
                    {"*", "group", null},
                    {"*", "member", null},
                    {"*", "(&(member=%M)(objectclass=group))", "%M stands for the member's DN"},
                    {"*", "objectguid", null},
                    {"*", "distinguishedName", "Its value is the name the approval password is checked with"},
                    {"*", "modifyTimestamp", "Comma-separated"}
            },
            // SunONE Directory
            {
                    {"*", null, "DNS name of the domain"},
                    {"*", null, "Account that reads the directory"},
                    {"*", null, null},
                    {"*", "simple", null},
                    {"*", null, null},
                    {"*", "(objectclass=person)", null},
                    {"*", "SUB_TREE", "SUB_TREE or ONE_LEVEL"},
                    {"", "(&(uid=%u)(objectclass=person))", "%u stands for the user name"},
                    {"*", "uid", null},
                    {"*", "person", null},
                    {"*", null, null},
                    {"*", "(objectclass=groupofuniquenames)", null},
                    {"*", "SUB_TREE", "SUB_TREE or ONE_LEVEL"},
                    {"", "(&(cn=%g)(objectclass=groupofuniquenames))", "%g stands for the group name"},
                    {"*", "cn", null},
                    {"*", "groupofuniquenames", null},
                    {"*", "uniquemember", null},
                    {"*", "(&(uniquemember=%M)(objectclass=groupofuniquenames))", "%M stands for the member's DN"},
                    {"*", "nsuniqueid", null},
                    {"*", "entrydn", "Its value is the name the approval password is checked with"},
                    {"*", "modifyTimestamp", "Comma-separated"}
            },
            // Oracle Internet Directory
            {
                    {"*", null, "DNS name of the domain"},
                    {"*", null, "Account that reads the directory"},
                    {"*", null, null},
                    {"*", "simple", null},
                    {"*", null, null},
                    {"*", "(objectclass=person)", null},
                    {"*", "SUB_TREE", "SUB_TREE or ONE_LEVEL"},
                    {"", "(&(cn=%u)(objectclass=person))", "%u stands for the user name"},
                    {"*", "cn", null},
                    {"*", "person", null},
                    {"*", null, null},
                    {"*", "(objectclass=groupofuniquenames)", null},
                    {"*", "SUB_TREE", "SUB_TREE or ONE_LEVEL"},
                    {"", "(&(cn=%g)(objectclass=groupofuniquenames))", "%g stands for the group name"},
                    {"*", "cn", null},
                    {"*", "groupofuniquenames", null},
                    {"*", "uniquemember", null},
                    {"*", "(&(uniquemember=%M)(objectclass=groupofuniquenames))", "%M stands for the member's DN"},
                    {"*", "orclguid", null},
                    {"*", "entrydn", "Its value is the name the approval password is checked with"},
                    {"*", "modifyTimestamp", "Comma-separated"}
            },
            // Oracle Virtual Directory
            {
                    {"*", null, "DNS name of the domain"},
                    {"*", null, "Account that reads the directory"},
                    {"*", null, null},
                    {"*", "simple", null},
                    {"*", null, null},
                    {"*", "(objectclass=person)", null},
                    {"*", "SUB_TREE", "SUB_TREE or ONE_LEVEL"},
                    {"", "(&(cn=%u)(objectclass=person))", "%u stands for the user name"},
                    {"*", "cn", null},
                    {"*", "person", null},
                    {"*", null, null},
                    {"*", "(objectclass=groupofuniquenames)", null},
                    {"*", "SUB_TREE", "SUB_TREE or ONE_LEVEL"},
                    {"", "(&(cn=%g)(objectclass=groupofuniquenames))", "%g stands for the group name"},
                    {"*", "cn", null},
                    {"*", "groupofuniquenames", null},
                    {"*", "uniquemember", null},
                    {"*", "(&(uniquemember=%M)(objectclass=groupofuniquenames))", "%M stands for the member's DN"},
                    {"*", "orclguid", null},
                    {"*", "entrydn", "Its value is the name the approval password is checked with"},
                    {"*", "modifyTimestamp", "Comma-separated"}
            },
            // Generic LDAP: the standard person and groupOfNames schema
            {
                    {"*", null, "DNS name of the domain"},
                    {"*", null, "Account that reads the directory"},
                    {"*", null, null},
                    {"*", "simple", null},
                    {"*", null, null},
                    {"*", "(objectclass=person)", null},
                    {"*", "SUB_TREE", "SUB_TREE or ONE_LEVEL"},
                    {"", "(&(uid=%u)(objectclass=person))", "%u stands for the user name"},
                    {"*", "uid", null},
                    {"*", "person", null},
                    {"*", null, null},
                    {"*", "(objectclass=groupofnames)", null},
                    {"*", "SUB_TREE", "SUB_TREE or ONE_LEVEL"},
                    {"", "(&(cn=%g)(objectclass=groupofnames))", "%g stands for the group name"},
                    {"*", "cn", null},
                    {"*", "groupofnames", null},
                    {"*", "member", null},
                    {"*", "(&(member=%M)(objectclass=groupofnames))", "%M stands for the member's DN"},
                    {"*", "entryuuid", null},
                    {"*", "entrydn", "Its value is the name the approval password is checked with"},
                    {"*", "modifyTimestamp", "Comma-separated"}
            }
    };
}
