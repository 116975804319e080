/*
 * Declares no members, so it carries only what HttpCallResponse defines.
 */
package com.quavavex.tadpole.bean;

public class AdressResp extends HttpCallResponse{
	
}
