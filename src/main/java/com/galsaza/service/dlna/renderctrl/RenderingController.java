package com.galsaza.service.dlna.renderctrl;

public class RenderingController {
}
