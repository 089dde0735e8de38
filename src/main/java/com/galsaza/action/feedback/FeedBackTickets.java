/*
 * Declares an empty class with no fields or methods.
 */
package com.galsaza.action.feedback;

public class FeedBackTickets {
}
