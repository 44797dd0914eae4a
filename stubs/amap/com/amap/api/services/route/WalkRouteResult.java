// Stand-in for the AMap search SDK (which can't be had here), written for this app's calls:
// only named by a listener method, never searched for.
package com.amap.api.services.route;

public class WalkRouteResult {
}
