/*
 * Carries a status string and a message, both empty rather than null by default.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

public class BTCallbackStatus extends BTDataInfoBase
{
	
	public BTCallbackStatus()
	{
		
	}
	
	public String  status = "";
	public String  message = "";
}
