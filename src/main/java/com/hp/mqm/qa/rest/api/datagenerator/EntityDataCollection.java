/*
 * Only an ArrayList of EntityData; it adds no members.
 */
package com.hp.mqm.qa.rest.api.datagenerator;

import java.util.ArrayList;

public class EntityDataCollection extends ArrayList<EntityData> {
}
