package com.galsaza.action.ggmm;

public class GGMMAutoPlayAction {
}
