// Stand-in for the HMI host's modal popup (the host program is not here): doModal() prints the
// popup's keys on one line and returns as if the user closed it.
package com.melbevan.fdt.hmi.host.popups;

public class SimplePopup {

    private final String title;
    private final String[] messages;
    private final String button;

    public SimplePopup(String title, String[] messages, String button, boolean option) {
        this.title = title;
        this.messages = messages;
        this.button = button;
    }

    public void doModal() {
        System.out.println("[popup] " + title + ": " + String.join(", ", messages) + " [" + button + "]");
    }
}
