/*
 * Stand-in for the Netscape browser's capabilities API (netscape.security.PrivilegeManager).
 * The real class is supplied by that browser and served by no registry. This plain stand-in has
 * only the member the applet calls, and grants every privilege it is asked for.
 */
package netscape.security;

public class PrivilegeManager
{
	public static void enablePrivilege(String target)
	{
	}
}
