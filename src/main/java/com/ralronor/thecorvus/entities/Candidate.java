/*
 * Pairs a possible entrance site with the score used to rank it.
 */
package com.ralronor.thecorvus.entities;

record Candidate(CorvusActionController.Site site, double score) {}
