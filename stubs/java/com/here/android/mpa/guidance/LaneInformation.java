/* Stand-in for the HERE SDK class com.here.android.mpa.guidance.LaneInformation, written from the app's callers. */
package com.here.android.mpa.guidance;

import java.util.EnumSet;

public class LaneInformation {
    /** Directions are bits, so a lane's set ORs into one mask. */
    public enum Direction {
        STRAIGHT(1), SLIGHTLY_RIGHT(2), RIGHT(4), SHARP_RIGHT(8), U_TURN(16), SHARP_LEFT(32), LEFT(64), SLIGHTLY_LEFT(128);

        private final int value;

        Direction(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum RecommendationState {
        NOT_RECOMMENDED(0), RECOMMENDED(1), HIGHLY_RECOMMENDED(2);

        private final int value;

        RecommendationState(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private final EnumSet<Direction> directions;
    private final RecommendationState recommendationState;

    public LaneInformation(EnumSet<Direction> directions, RecommendationState recommendationState) {
        this.directions = directions;
        this.recommendationState = recommendationState;
    }

    public EnumSet<Direction> getDirections() {
        return EnumSet.copyOf(directions);
    }

    public RecommendationState getRecommendationState() {
        return recommendationState;
    }
}
