// Stand-in for the host platform: the ORM implementation.
package kd.bos.orm.impl;

import kd.bos.orm.ORM;

public class ORMImpl extends ORM {
}
