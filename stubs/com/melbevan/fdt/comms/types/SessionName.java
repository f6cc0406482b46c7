// Stand-in for the comms library's diagnostic session names.
package com.melbevan.fdt.comms.types;

public enum SessionName {
    DEFAULT, EXTENDED
}
