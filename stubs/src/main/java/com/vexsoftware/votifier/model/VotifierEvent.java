// Stand-in del evento de Votifier: llega un voto de una lista de servidores.
package com.vexsoftware.votifier.model;

import org.bukkit.event.Event;

public class VotifierEvent extends Event {

    private final Vote vote;

    public VotifierEvent(Vote vote) { this.vote = vote; }

    public Vote getVote() { return vote; }
}
