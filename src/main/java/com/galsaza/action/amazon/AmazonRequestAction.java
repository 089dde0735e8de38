package com.galsaza.action.amazon;

public class AmazonRequestAction {
}
