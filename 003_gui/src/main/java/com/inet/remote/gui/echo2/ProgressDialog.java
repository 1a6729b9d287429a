/*
 * Runs an IProgressTask on its own thread while a modal Echo2 window shows the task's message, a 0
 * to 100 progress bar and a cancel button. The constructor builds and shows the window, registers
 * the dialog as the task's progress listener, creates a task queue on the active application
 * instance and then starts the worker thread. The progress callbacks and the worker's completion
 * never touch components directly; they enqueue runnables on that queue so that the application
 * instance runs them. When the task returns or throws, the queue is removed and the window closed,
 * and a failure also opens a message dialog.
 */
package com.inet.remote.gui.echo2;

import com.inet.annotations.InternalApi;
import com.inet.lib.swing.progress.IProgressChangeListener;
import com.inet.lib.swing.progress.IProgressTask;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.dialogs.MessageDialog;
import com.inet.remote.gui.i18n.Msg;

import echopointng.LabelEx;
import echopointng.ProgressBar;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.TaskQueueHandle;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.WindowPaneListener;
import nextapp.echo2.app.layout.GridLayoutData;

/**
 * Shows and updates a WindowPane
 * 
 * @param <V> the return type of the task
 */
@InternalApi
public class ProgressDialog<V> implements IProgressChangeListener
{

  private LabelEx messageLabel;

  private ProgressBar progressBar;

  private final IProgressTask<V> task;

  /**
   * Written by the worker thread once task.call() returns; it stays null before that and when the
   * task throws.
   */
  private V returnValue;

  private ApplicationInstance application;

  private TaskQueueHandle taskQueue;

  /**
   * @param title the dialog title
   * @param task the task
   * @param width the dialog width
   * @param listener optional listener
   */
  public ProgressDialog(final String title, final IProgressTask<V> task, int width, WindowPaneListener listener)
  {
    this.task = task;
    // Registered before taskQueue exists, but the worker thread starts only at the end of the
    // constructor, so callbacks from the running task find application and taskQueue already set.
    task.addProgressChangeListener(this);
    // Kept in a field because the worker thread and the queued runnables use it; they do not look
    // the instance up themselves.
    application = ApplicationInstance.getActive();
    final Msg msg =
                  new Msg(application.getLocale(), "com.inet.remote.gui.i18n.LanguageResources",
                          getClass().getClassLoader());

    WindowPane window = new WindowPane(title, new Extent(width), new Extent(190));
    window.setModal(true);
    window.setResizable(true);
    window.setDefaultCloseOperation(WindowPane.DISPOSE_ON_CLOSE);
    window.setInsets(new Insets(10));

    Grid grid = new Grid(1);
    grid.setInsets(new Insets(5));
    grid.setWidth(new Extent(100, Extent.PERCENT));
    grid.setHeight(new Extent(100, Extent.PERCENT));
    GridLayoutData layoutData = new GridLayoutData();
    layoutData.setAlignment(Alignment.ALIGN_CENTER);
    messageLabel = new LabelEx("");
    messageLabel.setIntepretNewlines(true);
    grid.add(messageLabel);
    // Range 0 to 100, so setCurrentValue expects values in that span.
    progressBar = new ProgressBar(0, 100);
    progressBar.setLayoutData(layoutData);
    grid.add(progressBar);

    Row buttonRow = new Row();
    buttonRow.setAlignment(Alignment.ALIGN_CENTER);
    buttonRow.setCellSpacing(new Extent(5));

    grid.add(buttonRow);

    if (listener != null)
    {
      window.addWindowPaneListener(listener);
    }

    Button button = new Button(msg.getMsg("gui.label.cancel"));
    button.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Only signals the task; the window closes through the worker's normal path once call()
        // returns or throws.
        task.cancel();
      }
    });
    buttonRow.add(button);

    window.add(grid);
    application.getDefaultWindow().getContent().add(window);
    // Every later UI change, including closing, goes through this queue.
    taskQueue = application.createTaskQueue();

    final Runnable closeRunnable = new Runnable()
    {
      @Override
      public void run()
      {
        // The queue is removed before closing; userClose fires the optional listener and, with
        // DISPOSE_ON_CLOSE, removes the window.
        application.removeTaskQueue(taskQueue);
        window.userClose();
      }
    };

    final Runnable taskRunner = new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          returnValue = task.call();
          // returnValue is assigned before the close is queued, so a listener that reacts to the
          // close can already read getReturnValue().
          application.enqueueTask(taskQueue, closeRunnable);
        }
        catch (Exception ex)
        {
          AngularApplicationServlet.LOGGER.error(ex);
          application.enqueueTask(taskQueue, closeRunnable);
          // Enqueued behind the close task and shows the exception's message with an empty title.
          application.enqueueTask(taskQueue, new Runnable()
          {
            @Override
            public void run()
            {
              new MessageDialog("", ex.getMessage(), 2);
            }
          });
        }
      }
    };

    // Started last, after the window, queue and runnables exist, since every callback path depends
    // on them.
    Thread t = new Thread(taskRunner);
    t.start();

    window.setVisible(true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setCurrentMessage(final String msg)
  {
    // Called on the worker thread, so the label change is handed to the application's queue.
    application.enqueueTask(taskQueue, new Runnable()
    {

      @Override
      public void run()
      {
        messageLabel.setText(msg);
      }

    });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setCurrentValue(final int value)
  {
    application.enqueueTask(taskQueue, new Runnable()
    {

      @Override
      public void run()
      {
        progressBar.setValue(value);
      }

    });
  }

  /**
   * @return the value that was returned by the task
   */
  public V getReturnValue()
  {
    return returnValue;
  }
}
