/*
 * An empty model class with no fields or behaviour of its own.
 */
package com.wiyun.game.model;

public class ChallengeRequest {
}
