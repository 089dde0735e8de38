package com.galsaza.service.dlna.subscriptevent;

public class SubscriptionController {
}
