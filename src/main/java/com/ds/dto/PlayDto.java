package com.ds.dto;

/** One playback entry of a player screen. */
public class PlayDto {
}
