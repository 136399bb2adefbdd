/*
 * Holds a suggested habit name and the question paired with it.
 */
package uk.zalvero.habitspro;

public class HabitTemplate {
	public String name, question;
	
	public HabitTemplate(String name, String question) {
		this.name = name;
		this.question = question;
	}
}
