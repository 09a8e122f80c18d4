/*
 * Declares no members, so all behaviour comes from the inherited VersionInfo.
 */
package oracle.xdo.common;

import oracle.apps.fnd.common.VersionInfo;

public class XDOVersionInfo extends VersionInfo
{
}
