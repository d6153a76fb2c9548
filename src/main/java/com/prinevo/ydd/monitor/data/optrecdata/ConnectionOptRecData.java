/*
 * Connection and transaction events of one pool. The physical create and close events and the
 * transaction events carry no details. The borrow events carry the request start and, on success,
 * the elapsed time.
 */
package com.prinevo.ydd.monitor.data.optrecdata;

import com.prinevo.ydd.monitor.processor.MonitorDataProcessor;

/**
 * Connection and transaction records. Each takes the current time as its own.
 */
public class ConnectionOptRecData extends OptRecData {
	protected ConnectionOptRecData(MonitorDataProcessor p, Object... namesAndValues) {
		// Unlike the other record families, callers give no time; the clock is read at
		// construction, so a record made late shows the late time.
		super(p, System.currentTimeMillis(), namesAndValues);
	}

	public static class PhyCreateConn extends ConnectionOptRecData {
		public PhyCreateConn(MonitorDataProcessor p) {
			super(p);
		}
	}

	/**
	 * Records with no details print just the pool id and time, as PhyCreateConnSuc[poolId=p1,
	 * time=1000].
	 */
	public static class PhyCreateConnSuc extends ConnectionOptRecData {
		public PhyCreateConnSuc(MonitorDataProcessor p) {
			super(p);
		}
	}

	public static class PhyCreateConnErr extends ConnectionOptRecData {
		public PhyCreateConnErr(MonitorDataProcessor p) {
			super(p);
		}
	}

	public static class PhyCloseConn extends ConnectionOptRecData {
		public PhyCloseConn(MonitorDataProcessor p) {
			super(p);
		}
	}

	public static class GetConn extends ConnectionOptRecData {
		public GetConn(MonitorDataProcessor p, long startRequestTime) {
			// startRequestTime is a detail kept beside the record's own time, so the two can
			// differ.
			super(p, "startRequestTime", startRequestTime);
		}
	}

	public static class GetConnSuc extends ConnectionOptRecData {
		public GetConnSuc(MonitorDataProcessor p, long startRequestTime, long elapsed) {
			// elapsed is stored as given; nothing here checks it against startRequestTime.
			super(p, "startRequestTime", startRequestTime, "elapsed", elapsed);
		}
	}

	public static class GetConnErr extends ConnectionOptRecData {
		public GetConnErr(MonitorDataProcessor p, long startRequestTime) {
			super(p, "startRequestTime", startRequestTime);
		}
	}

	public static class CloseConn extends ConnectionOptRecData {
		public CloseConn(MonitorDataProcessor p) {
			super(p);
		}
	}

	public static class CreateTrans extends ConnectionOptRecData {
		public CreateTrans(MonitorDataProcessor p) {
			super(p);
		}
	}

	public static class CommitTrans extends ConnectionOptRecData {
		public CommitTrans(MonitorDataProcessor p) {
			super(p);
		}
	}

	public static class ErrTrans extends ConnectionOptRecData {
		public ErrTrans(MonitorDataProcessor p) {
			super(p);
		}
	}

	public static class RollbackTrans extends ConnectionOptRecData {
		public RollbackTrans(MonitorDataProcessor p) {
			super(p);
		}
	}
}
