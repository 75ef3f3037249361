# Stand-in for a TORQUE resource manager, not the real thing: shared set-up of the stand-in
# commands qsub, qstat, qrls and qdel. A job is a shell script kept in the state folder
# $TORQUE_STUB_DIR (default: a folder under $TMPDIR or /tmp) and run in the background on this
# machine; its id is a number. Queues are the names in $TORQUE_STUB_QUEUES (default: batch).
state=${TORQUE_STUB_DIR:-${TMPDIR:-/tmp}/torque-stub-$(id -u)}
mkdir -p "$state"

# start ID: runs the job's script in the background in a process group of its own, its output
# in ID.out, the group's id in ID.pid; ID.done marks its end
start() {
    rm -f "$state/$1.held"
    setsid sh -c 'sh "$1.sh" > "$1.out" 2>&1; touch "$1.done"' sh "$state/$1" < /dev/null > /dev/null 2>&1 &
    echo $! > "$state/$1.pid"
}

# state ID: prints H for a held job, R for a running one, nothing for a finished or unknown one
state() {
    if [ -f "$state/$1.held" ]; then
        echo H
    elif [ -f "$state/$1.pid" ] && [ ! -f "$state/$1.done" ]; then
        echo R
    fi
}
