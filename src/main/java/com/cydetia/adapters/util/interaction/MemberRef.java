/*
 * Final holder that fixes one Member reference at construction and exposes it to package code.
 */
package com.cydetia.adapters.util.interaction;

final class MemberRef {

	final Member member;

	MemberRef(Member member) {
		this.member = member;
	}
}
