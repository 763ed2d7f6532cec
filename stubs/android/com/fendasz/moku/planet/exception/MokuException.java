// Stand-in for the closed Moku task-wall SDK (com.fendasz.moku.planet): the exception its start may
// throw.
package com.fendasz.moku.planet.exception;

public class MokuException extends Exception {
}
