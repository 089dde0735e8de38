/*
 * Extends the resolved-service record with the fields of a JSON document lookup (index, type, id,
 * version, found flag) and its parsed source block, which toString appends.
 */
package com.galsaza.service.online_service.modle;

public class AWSResolvedInfoItem extends OnlineResolvedServiceInfoItem {
	public String index = "";
	public String type = "";
	public String docId = "";
	public String version = "";
	public boolean found = false;
	public AWS_SourceInfoItem source = new AWS_SourceInfoItem();

	public AWSResolvedInfoItem() {
		super();
	}

	@Override
	public String toString() {
		return "_index=" + index + ",_type=" + type + ",_id=" + docId
				+ ",_version=" + version + ",found=" + found + source.toString();
	}
}
