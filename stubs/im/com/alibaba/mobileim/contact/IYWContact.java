/*
 * Stand-in for the IM kit (not served by any registry): a contact of the kit.
 */
package com.alibaba.mobileim.contact;

public interface IYWContact {
}
