// Stand-in for the comms library's security access levels.
package com.melbevan.fdt.comms.types;

public enum SecurityLevel {
    LEVEL_3
}
