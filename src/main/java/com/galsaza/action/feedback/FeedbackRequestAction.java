package com.galsaza.action.feedback;

public class FeedbackRequestAction {
}
