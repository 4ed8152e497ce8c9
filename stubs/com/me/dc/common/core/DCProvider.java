// Stand-in for the host server: names the providers REST controllers are registered under.
package com.me.dc.common.core;

public enum DCProvider {
    DCAPI
}
