// Stand-in de un voto de Votifier: qué lista, quién, desde dónde y cuándo.
package com.vexsoftware.votifier.model;

public record Vote(String serviceName, String username, String address, String timeStamp) {

    public String getServiceName() { return serviceName; }

    public String getUsername() { return username; }

    public String getAddress() { return address; }

    public String getTimeStamp() { return timeStamp; }
}
