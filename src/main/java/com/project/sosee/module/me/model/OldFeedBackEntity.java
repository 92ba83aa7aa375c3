package com.project.sosee.module.me.model;

/**
 * The stored feedback that FeedBack.Create answers.
 */
public class OldFeedBackEntity {
}
