/*
 * Query object for paging users; it inherits every UcUser field for use as a filter.
 */
package com.elvivan.bpmn.combination.user.query;

import com.elvivan.bpmn.combination.user.entity.UcUser;

public class UcUserQuery extends UcUser {

}
